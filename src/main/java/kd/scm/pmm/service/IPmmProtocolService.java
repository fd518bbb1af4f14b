/*
 * Declares a protocol status update that takes and returns a parameter map.
 */
package kd.scm.pmm.service;

import java.util.Map;

/** Protocol status writeback. */
public interface IPmmProtocolService {
    Map<String, Object> updateProtocolStatus(Map<String, Object> paramMap) throws Exception;
}
