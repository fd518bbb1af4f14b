// Stand-in for kd.scm.malcore (mall core module): outcome of an inventory call and the inventories after it.
package kd.scm.malcore.domain;

import java.util.ArrayList;
import java.util.List;

public class GoodsInventoryHandleResult {
    private boolean success;
    private String message;
    private List<GoodsInventory> inventories = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public List<GoodsInventory> getInventories() { return inventories; }
    public void setInventories(List<GoodsInventory> inventories) { this.inventories = inventories; }
}
