/*
 * Holds one page of floors for a main page. pageid and size repeat the request, and total counts
 * every floor of the configuration. floors holds only the floors of this page, ordered by seq.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.es.storage.EsSearchParam;

/**
 * @description 主页面楼层(分页)
 */
public class Floors {
    private int pageid;
    private int size;
    private int total;
    /**
     * Starts empty so the builder can add each floor of the page directly.
     */
    private List<Floor> floors = new ArrayList<>();

    public int getPageid() { return pageid; }
    public void setPageid(int pageid) { this.pageid = pageid; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public List<Floor> getFloors() { return floors; }
    public void setFloors(List<Floor> floors) { this.floors = floors; }

    /** 楼层：名称、序号、商品获取规则及其查询条件 */
    public static class Floor {
        private String name;
        private int seq;
        /**
         * prodObtainId and searchParam stay null when the floor has no product obtain rule;
         * otherwise searchParam is the search condition built from that rule.
         */
        private Long prodObtainId;
        private EsSearchParam searchParam;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSeq() { return seq; }
        public void setSeq(int seq) { this.seq = seq; }
        public Long getProdObtainId() { return prodObtainId; }
        public void setProdObtainId(Long prodObtainId) { this.prodObtainId = prodObtainId; }
        public EsSearchParam getSearchParam() { return searchParam; }
        public void setSearchParam(EsSearchParam searchParam) { this.searchParam = searchParam; }
    }
}
