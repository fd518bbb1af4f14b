// Stand-in for the kd.bos platform's distributed transactions (kdtx): a service the transaction calls with its CommonParam.
package kd.bos.kdtx.sdk.ext.provider;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseECService {

    public abstract DtxResponse doExecute(Object param, Object lastParam) throws Exception;
}
