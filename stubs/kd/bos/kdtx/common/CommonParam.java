// Stand-in for the kd.bos platform's distributed transactions (kdtx): the parameters of a call, a map.
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
