package kd.scm.pmm.service;

import java.util.Map;

/** Sourcing contract to protocol field map. */
public interface IPmmSrcContactToProtocolAfterConvertService {
    Map<Long, Map<String, Object>> getUpdateFieldMap(Map<Long, Long> srcContactEntryIdAndProtocolMap);
}
