// Stand-in for the kd.bos platform's distributed transactions (kdtx): the response of a call, a map.
package kd.bos.kdtx.common.invoke;

import java.util.HashMap;

public class DtxResponse extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
