// Stand-in for the kd.bos platform: the result of an operation, per pk.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        errors.forEach(e -> sb.append(e.getMessage()).append(';'));
        return sb.toString();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addError(String message) {
        errors.add(() -> message);
    }
}
