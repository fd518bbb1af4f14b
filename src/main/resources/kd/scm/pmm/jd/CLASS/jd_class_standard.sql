MERGE INTO t_mdr_goodsclassstandard (fid, fnumber, fname, fsource, fenable) KEY(fid) VALUES (4001, 'JD_CLASS', '京东商品分类标准', 'jd', '1');
