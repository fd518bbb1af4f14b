MERGE INTO t_cr_coderule (fid, fnumber, fname, fbizobjectid, fprefix, fenable) KEY(fid) VALUES (5001, 'mdr_item_brand_rule', '商品品牌编码规则', 'mdr_item_brand', 'PP', '1');
