/*
 * Reads a pmm_mainpageconfig record through load and turns it either into a page of floors or into
 * its base id, number and name. load throws when the id is null or no record exists. getFloors
 * sorts the floor entries by floorseq and cuts out one page. For each floor that has a product
 * obtain rule, it builds the search condition through PmmProductObtainServiceImpl.
 */
package kd.scm.pmm.business.service.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.business.model.mainpageconfig.BaseMainPageConfigInfo;
import kd.scm.pmm.business.model.mainpageconfig.Floors;
import kd.scm.pmm.business.model.mainpageconfig.MainPageConfig;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.service.MainPageConfigDomainService;

/**
 * @description 主页面配置(pmm_mainpageconfig)：楼层分页与基础信息
 */
public class MainPageConfigDomainServiceImpl implements MainPageConfigDomainService {

    @Override
    public Floors getFloors(MainPageConfig config, int pageid, int size) {
        // Copying the entry collection lets it be sorted without reordering the loaded record.
        List<DynamicObject> rows = new ArrayList<>(load(config).getDynamicObjectCollection("floorentry"));
        rows.sort(Comparator.comparingInt(row -> row.getInt("floorseq")));
        Floors floors = new Floors();
        floors.setPageid(pageid);
        floors.setSize(size);
        // total counts all floors, not just the ones on this page.
        floors.setTotal(rows.size());
        // Pages start at 1. Example: 7 floors, pageid 2 and size 3 give from 3 and to 6, so the
        // 4th to 6th floors by seq. pageid 0 or below starts at 0, and size 0 or below gives an
        // empty page. A page past the end is also empty, because to is below from.
        int from = Math.max(0, (pageid - 1) * size);
        int to = Math.min(rows.size(), from + Math.max(0, size));
        PmmProductObtainServiceImpl obtainService = new PmmProductObtainServiceImpl();
        for (int i = from; i < to; i++) {
            DynamicObject row = rows.get(i);
            Floors.Floor floor = new Floors.Floor();
            floor.setName(row.getString("floorname"));
            floor.setSeq(row.getInt("floorseq"));
            long obtainId = row.getLong("prodobtain");
            // A zero prodobtain means the floor has no rule. A rule id whose record is missing
            // makes the whole call throw.
            if (obtainId != 0L) {
                floor.setProdObtainId(obtainId);
                floor.setSearchParam(obtainService.getEsSearchParamByProdObtain(new PmmProdObtain(obtainId)));
            }
            floors.getFloors().add(floor);
        }
        return floors;
    }

    @Override
    public BaseMainPageConfigInfo getBaseMainPageConfig(MainPageConfig config) {
        DynamicObject obj = load(config);
        BaseMainPageConfigInfo info = new BaseMainPageConfigInfo();
        info.setId(obj.getLong("id"));
        info.setNumber(obj.getString("number"));
        info.setName(obj.getString("name"));
        return info;
    }

    private static DynamicObject load(MainPageConfig config) {
        // A null id is treated like a missing record.
        DynamicObject obj = config.getId() == null ? null
                : BusinessDataServiceHelper.loadSingle(config.getId(), "pmm_mainpageconfig");
        if (obj == null) {
            throw new KDBizException(ResManager.loadKDString("主页面配置不存在。", "MainPageConfigDomainServiceImpl_0", "scm-pmm-mservice", new Object[0]));
        }
        return obj;
    }
}
