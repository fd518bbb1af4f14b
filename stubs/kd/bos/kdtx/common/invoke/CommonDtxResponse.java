// Stand-in for the kd.bos platform's distributed transactions (kdtx): the common response.
package kd.bos.kdtx.common.invoke;

public class CommonDtxResponse extends DtxResponse {

    private static final long serialVersionUID = 1L;
}
