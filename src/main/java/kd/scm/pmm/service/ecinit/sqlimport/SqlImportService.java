package kd.scm.pmm.service.ecinit.sqlimport;

import kd.bos.db.DBRoute;

/**
 * @description: sql语句导入接口
 */
public interface SqlImportService {

    /**
     * 从sql文件中读取语句并执行
     * @param fileWithPackageClassPath 文件路径，相对履历项目下导入sql代码依赖项目下的文件路径*.sql，相对路径
     * @param dbRoute 分库分表路由数据库标示
     * @return boolean 标示是否成功
     */
    boolean excuteSqlFileByFilePath(String fileWithPackageClassPath, DBRoute dbRoute);

    /**
     * 按照指定的行数（-1则全部执行）读取sql语句，并且拼接sql语句并批量执行
     * @param line 每批执行的行数
     * @param fileWithPackageClassPath 文件路径，相对履历项目下导入sql代码依赖项目下的文件路径*.sql
     * @param dbRoute 分库分表路由数据库标示
     * @return boolean 标示是否成功
     */
    boolean batchExcuteSqlFileByFilePath(int line, String fileWithPackageClassPath, DBRoute dbRoute);

    /**
     * 按照指定的行数（-1则全部执行）读取zip文件（zip文件中可以又多个sql文件），并且拼接sql语句并批量执行
     * @param line 每批执行的行数
     * @param fileWithPackageClassPath zip压缩文件
     * @param dbRoute 分库分表路由数据库标示
     * @return boolean 标示是否成功
     */
    boolean batchExcuteSqlFileByZipFile(int line, String fileWithPackageClassPath, DBRoute dbRoute);

}
