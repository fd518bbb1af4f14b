/*
 * Checks the goods inventory service against four goods. Goods 1 and 2 share spu 10 and brand x,
 * goods 3 has spu 20 and brand y, and goods 4 has source sn. Only goods 1 (qty 5) and 2 (qty 1)
 * start with inventory records. Locking moves quantity from qty into lockqty and writes a lock
 * row; cancelling gives it back, and confirming removes it from lockqty without restoring qty.
 * Lock rows read as a status letter plus quantity: A after lock, B after cancel, C after confirm.
 * The failing cases here report success false and leave stock unchanged.
 */
package kd.scm.pmm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleParam;
import kd.scm.malcore.domain.GoodsInventoryHandleResult;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;

class GoodsInventoryTest extends HostTest {
    private static final String S = "IPmmGoodsInventoryService", INV = "pmm_goodsinventory", LOCK = "pmm_goodsinventorylock";

    @BeforeEach
    void data() {
        load("{data:{pmm_prodmanage:[{id:1,spu:10,source:'jd',brand:'x'},{id:2,spu:10,source:'jd',brand:'x'},"
                + "{id:3,spu:20,source:'jd',brand:'y'},{id:4,spu:30,source:'sn',brand:'x'}],"
                + "pmm_goodsinventory:[{id:51,goods:{$ref:'pmm_prodmanage',id:1},qty:5,lockqty:0},"
                + "{id:52,goods:{$ref:'pmm_prodmanage',id:2},qty:1,lockqty:0}]}}");
    }

    private static GoodsInventoryHandleSku sku(Long sku, Long spu, long qty) {
        GoodsInventoryHandleSku s = new GoodsInventoryHandleSku();
        s.setSku(sku);
        s.setSpu(spu);
        s.setQty(BigDecimal.valueOf(qty));
        return s;
    }

    private static GoodsInventoryHandleParam p(String lockid, GoodsInventoryHandleSku... skus) {
        GoodsInventoryHandleParam p = new GoodsInventoryHandleParam();
        p.setLockid(lockid);
        p.setSkuList(Arrays.asList(skus));
        return p;
    }

    private static GoodsInventoryHandleResult run(String method, GoodsInventoryHandleParam p) {
        return call(S, method, p);
    }

    /** store qty / lockqty of a goods, -1 when it has no inventory record */
    private static long inv(long goods, String f) {
        // Matches the goods reference read as a long. A record whose field really holds -1 reads
        // the same as a missing one.
        for (DynamicObject o : all(INV)) {
            if (o.getLong("goods") == goods) {
                return o.getLong(f);
            }
        }
        return -1;
    }

    private static String lockStatus(String lockid, long goods) {
        for (DynamicObject o : all(LOCK)) {
            if (lockid.equals(o.getString("lockid")) && o.getLong("goods") == goods) {
                // Joins status and quantity, so status A with qty 2 gives "A2". null means no lock
                // row for that lock id and goods.
                return o.getString("status") + o.getLong("qty");
            }
        }
        return null;
    }

    @Test
    void query() {
        // Results are distinct goods in order. Sku 1 gives goods 1, spu 10 adds goods 2 without
        // repeating goods 1, and goods 3 has no record, so it reports qty 0.
        List<GoodsInventory> r = call(S, "queryGoodsInventory", Arrays.asList(sku(1L, null, 0), sku(null, 10L, 0), sku(3L, null, 0)));
        assertEquals(3, r.size());
        long[][] want = {{1, 10, 5}, {2, 10, 1}, {3, 20, 0}};
        for (int i = 0; i < 3; i++) {
            assertEquals(want[i][0], r.get(i).getSku());
            assertEquals(want[i][1], r.get(i).getSpu());
            assertEquals(want[i][2], r.get(i).getQty().longValue());
        }
    }

    @Test
    void lock() {
        // Locking 2 of 5 leaves qty 3, which the result also returns, plus lockqty 2 and lock row
        // A2.
        GoodsInventoryHandleResult r = run("addGoodsLockInventoryQty", p("L1", sku(1L, null, 2)));
        assertTrue(r.isSuccess());
        assertEquals(3, r.getInventories().get(0).getQty().longValue());
        assertEquals(3, inv(1, "qty"));
        assertEquals(2, inv(1, "lockqty"));
        assertEquals("A2", lockStatus("L1", 1));
    }

    @Test
    void cancelLock() {
        // Locks 1 unit named by spu 10. After the cancel, both quantities are back to 5 and 1,
        // nothing is locked, and goods 2's lock row reads B1.
        run("addGoodsLockInventoryQty", p("L1", sku(null, 10L, 1)));
        assertTrue(run("cancelGoodsLockInventoryQty", p("L1")).isSuccess());
        assertEquals(5, inv(1, "qty"));
        assertEquals(1, inv(2, "qty"));
        assertEquals(0, inv(1, "lockqty") + inv(2, "lockqty"));
        assertEquals("B1", lockStatus("L1", 2));
    }

    @Test
    void confirmLock() {
        // Confirm keeps qty at 3 but clears lockqty, so the 2 units are consumed, and the row
        // becomes C2.
        run("addGoodsLockInventoryQty", p("L1", sku(1L, null, 2)));
        assertTrue(run("confirmGoodsLockInventoryQty", p("L1")).isSuccess());
        assertEquals(3, inv(1, "qty"));
        assertEquals(0, inv(1, "lockqty"));
        assertEquals("C2", lockStatus("L1", 1));
    }

    @Test
    void add() {
        // Adding 4 to goods 1 gives 9. Goods 3 had no record and now has qty 2, and goods 2 is
        // untouched.
        assertTrue(run("addGoodsCurrentInventoryQty", p(null, sku(1L, null, 4), sku(3L, null, 2))).isSuccess());
        assertEquals(9, inv(1, "qty"));
        assertEquals(2, inv(3, "qty"));
        assertEquals(1, inv(2, "qty"));
    }

    @Test
    void modify() {
        // Modify sets the quantity to 7 instead of adding to it.
        GoodsInventoryHandleResult r = run("modifyGoodsCurrentInventoryQty", p(null, sku(1L, null, 7)));
        assertTrue(r.isSuccess());
        assertEquals(7, r.getInventories().get(0).getQty().longValue());
        assertEquals(7, inv(1, "qty"));
    }

    // repeat lock, short stock (all or nothing), isoversold
    @Test
    void lockRules() {
        String lk = "addGoodsLockInventoryQty";
        // A blank lock id is refused.
        assertFalse(run(lk, p(" ", sku(1L, null, 1))).isSuccess());
        assertTrue(run(lk, p("L1", sku(1L, null, 1))).isSuccess());
        // Reusing the active id L1 fails, while the new id L2 succeeds, taking qty from 4 to 3.
        assertFalse(run(lk, p("L1", sku(1L, null, 1))).isSuccess());
        assertTrue(run(lk, p("L2", sku(1L, null, 1))).isSuccess());
        assertEquals(3, inv(1, "qty"));
        // L3 needs 2 of goods 2, which has only 1, so the whole request fails. Goods 1 keeps qty 3
        // and lockqty 2, and no L3 row is written.
        assertFalse(run(lk, p("L3", sku(1L, null, 1), sku(2L, null, 2))).isSuccess());
        assertEquals(3, inv(1, "qty"));
        assertEquals(2, inv(1, "lockqty"));
        assertEquals(1, inv(2, "qty"));
        assertNull(lockStatus("L3", 1));
        GoodsInventoryHandleParam over = p("L3", sku(1L, null, 1), sku(2L, null, 2));
        over.setIsoversold(true);
        // With isoversold, the same request and the same id L3 go through, since the first L3
        // attempt left no lock.
        assertTrue(run(lk, over).isSuccess());
        assertEquals(2, inv(1, "qty"));
        // Here -1 is the real stock, 1 minus 2, not the no-record value; lockqty 2 shows the
        // record exists.
        assertEquals(-1, inv(2, "qty"));
        assertEquals(2, inv(2, "lockqty"));
    }

    // never negative; zero allowed. An item with neither sku nor spu names no goods
    @Test
    void modifyNegative() {
        String m = "modifyGoodsCurrentInventoryQty";
        // A negative target is refused and qty stays at 5, while zero is accepted.
        assertFalse(run(m, p(null, sku(1L, null, -1))).isSuccess());
        assertEquals(5, inv(1, "qty"));
        assertTrue(run(m, p(null, sku(1L, null, 0))).isSuccess());
        assertEquals(0, inv(1, "qty"));
        load("{data:{pmm_prodmanage:[{id:5,source:'jd'}]}}");
        // An item with neither sku nor spu fails with a message naming both as null. Goods 5 gets
        // no record, and a query for such an item returns an empty list.
        assertEquals("商品不存在：sku null, spu null。", run("addGoodsCurrentInventoryQty", p(null, sku(null, null, 7))).getMessage());
        assertEquals(-1, inv(5, "qty"));
        List<GoodsInventory> none = call(S, "queryGoodsInventory", Arrays.asList(sku(null, null, 0)));
        assertTrue(none.isEmpty());
    }

    // shared reaches same-style goods (same source and rule fields)
    @Test
    void shared() {
        // The enabled rule compares only brand. Goods 1 and 2 match on source jd and brand x.
        // Goods 4 shares brand x but has source sn, and goods 3 has brand y.
        load("{data:{pmm_goodssamerule:[{id:7,enable:'1',entryentity:[{fieldkey:'brand'}]}]}}");
        GoodsInventoryHandleParam a = p(null, sku(1L, null, 2));
        a.setShared(true);
        // A shared add of 2 on goods 1 also adds 2 to goods 2, taking it from 1 to 3. Goods 3 and
        // 4 get no record.
        assertTrue(run("addGoodsCurrentInventoryQty", a).isSuccess());
        assertEquals(7, inv(1, "qty"));
        assertEquals(3, inv(2, "qty"));
        assertEquals(-1, inv(3, "qty"));
        assertEquals(-1, inv(4, "qty"));
        GoodsInventoryHandleParam m = p(null, sku(2L, null, 4));
        m.setShared(true);
        // A shared modify sets both same-style goods to 4.
        assertTrue(run("modifyGoodsCurrentInventoryQty", m).isSuccess());
        assertEquals(4, inv(1, "qty"));
        assertEquals(4, inv(2, "qty"));
        assertEquals(-1, inv(4, "qty"));
    }

    // no active lock
    @Test
    void noActiveLock() {
        // Cancel with a lock id that was never used fails.
        assertFalse(run("cancelGoodsLockInventoryQty", p("L9")).isSuccess());
        run("addGoodsLockInventoryQty", p("L1", sku(1L, null, 2)));
        assertTrue(run("cancelGoodsLockInventoryQty", p("L1")).isSuccess());
        // A second cancel and a confirm after cancel both fail because the lock is no longer
        // active. Stock stays at qty 5 and lockqty 0, and the row remains B2.
        assertFalse(run("cancelGoodsLockInventoryQty", p("L1")).isSuccess());
        assertFalse(run("confirmGoodsLockInventoryQty", p("L1")).isSuccess());
        assertEquals(5, inv(1, "qty"));
        assertEquals(0, inv(1, "lockqty"));
        assertEquals("B2", lockStatus("L1", 1));
    }
}
