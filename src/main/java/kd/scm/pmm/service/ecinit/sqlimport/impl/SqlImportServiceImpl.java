/*
 * Runs SQL scripts stored as classpath resources against the database chosen by a DBRoute, passing
 * each text block to DB.execute. One path reads a whole UTF-8 resource into a single string and
 * executes it once. Two batched paths execute after every `line` lines and once more for the
 * remainder; the zip variant does this for each file entry in turn, restarting the batch at each
 * entry. Failures while reading or executing inside the try blocks are logged with their stack
 * trace and rethrown as KDBizException with a localized message. The returned flag is whatever the
 * last DB.execute call returned, or true when none ran.
 */
package kd.scm.pmm.service.ecinit.sqlimport.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.service.ecinit.sqlimport.SqlImportService;

public class SqlImportServiceImpl implements SqlImportService {

    private static final Log log = LogFactory.getLog(SqlImportServiceImpl.class);
    /**
     * Sends the whole resource to the database in one DB.execute call, so the script's size is
     * bounded only by what that call accepts.
     */
    @Override
    public boolean excuteSqlFileByFilePath(String fileWithPackageClassPath, DBRoute dbRoute) {
        boolean resFlag = true;

        String sqlStr = "";
        try {
            sqlStr = readAllFileLines(fileWithPackageClassPath);
        } catch (Exception e) {
            log.info("SqlImportServiceImpl.excuteSqlFileByFilePath执行异常:" + ExceptionUtil.getStackTrace(e));
            // Only reading is inside this try; an exception from the execute step below reaches
            // the caller unwrapped.
            throw new KDBizException(ResManager.loadKDString("SqlImportServiceImpl.excuteSqlFileByFilePath执行异常，请检查后台日志。", "SqlImportServiceImpl_0", "scm-pmm-mservice", new Object[0]));
        }
        resFlag = excuteSql(dbRoute, sqlStr);

        return resFlag;
    }

    @Override
    public boolean batchExcuteSqlFileByFilePath(int line, String fileWithPackageClassPath, DBRoute dbRoute) {
        boolean resFlag = true;
        int lineIndex = 0;

        StringBuilder sqlBuilder = new StringBuilder();
        // If the resource is not found, getResourceAsStream yields null, the reader construction
        // fails, and the catch below turns that into a KDBizException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(SqlImportServiceImpl.class.getResourceAsStream(fileWithPackageClassPath), "utf-8"))) {
            String tempstring = null;
            while ((tempstring = reader.readLine()) != null)
            {
                sqlBuilder.append(tempstring).append("\n");
                // For any value of line below 1 (such as -1), the pre-incremented counter never
                // matches, so the whole file is sent in the final call.
                if (++lineIndex == line) {
                    resFlag = excuteSql(dbRoute, sqlBuilder.toString());
                    lineIndex = 0;
                    sqlBuilder.setLength(0);
                }
            }
            // Sends whatever accumulated after the last full batch, and its result replaces any
            // earlier flag.
            resFlag = excuteSql(dbRoute, sqlBuilder.toString());
        } catch (Exception e) {
            log.info("SqlImportServiceImpl.batchExcuteSqlFileByFilePath执行异常:" + ExceptionUtil.getStackTrace(e));
            throw new KDBizException(ResManager.loadKDString("SqlImportServiceImpl.batchExcuteSqlFileByFilePath执行异常，请检查后台日志。", "SqlImportServiceImpl_1", "scm-pmm-mservice", new Object[0]));
        }

        return resFlag;
    }

    /**
     * 读取文件内容
     */
    private String readAllFileLines(String filePath) throws IOException {
        // Each line is rejoined with "\n", so the original line breaks between statements and
        // comments are restored. An IOException propagates to the caller's catch.
        StringBuilder sqlBuilder = new StringBuilder();
        try (
                InputStream inputStream = SqlImportServiceImpl.class.getResourceAsStream(filePath);
                InputStreamReader inputReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader reader = new BufferedReader(inputReader);
        ) {
            String tempstring = null;
            while ((tempstring = reader.readLine()) != null)
            {
                sqlBuilder.append(tempstring).append("\n");
            }
        }
        return sqlBuilder.toString();
    }

    /**
     * 关闭流
     */
    private void saveClose(Closeable c) {
        // Closes quietly: a close failure is only logged, so cleanup of the remaining streams in a
        // finally block continues.
        if (null != c) {
            try {
                c.close();
            } catch (IOException e) {
                log.error("关闭流异常:" + ExceptionUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Each zip entry's lines are batched independently, so a batch never mixes lines from two
     * entries. An archive with no file entries runs nothing and returns true.
     */
    @Override
    public boolean batchExcuteSqlFileByZipFile(int line, String fileWithPackageClassPath, DBRoute dbRoute) {
        boolean resFlag = true;
        int lineIndex = 0;

        StringBuilder sqlBuilder = new StringBuilder();
        BufferedReader reader = null;
        ByteArrayOutputStream byteOut = null;
        ZipInputStream zipInputStream = null;
        InputStream inputStream = null;

        int len = -1;
        // Buffer used only to copy each entry's bytes into memory; its size does not affect
        // batching.
        int BUFFER_SIZE = 10 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            inputStream = SqlImportServiceImpl.class.getResourceAsStream(fileWithPackageClassPath);
            // The UTF-8 charset here decodes entry names; the entry contents are decoded
            // separately below.
            zipInputStream = new ZipInputStream(inputStream, Charset.forName("utf-8"));
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String name = zipEntry.getName();
                // Entries whose name ends in "/" are directories and carry no SQL, so they are
                // skipped without reading.
                if (name.endsWith("/")) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                // A read on ZipInputStream returns -1 at the end of the current entry, not the
                // archive, so this loop buffers exactly one entry's bytes.
                byteOut = new ByteArrayOutputStream();
                while ((len = zipInputStream.read(buffer)) > -1) {
                    byteOut.write(buffer, 0, len);
                }
                reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteOut.toByteArray()), "utf-8"));
                String tempstring = null;
                while ((tempstring = reader.readLine()) != null)
                {
                    sqlBuilder.append(tempstring).append("\n");
                    if (++lineIndex == line) {
                        resFlag = excuteSql(dbRoute, sqlBuilder.toString());
                        lineIndex = 0;
                        sqlBuilder.setLength(0);
                    }
                }
                // Flushes the entry's remainder, then resets the counter and builder so the next
                // entry starts a fresh batch.
                resFlag = excuteSql(dbRoute, sqlBuilder.toString());
                lineIndex = 0;
                sqlBuilder.setLength(0);
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
        }catch (Exception e) {
            log.info("SqlImportServiceImpl.batchExcuteSqlFileByZipFile执行异常:" + ExceptionUtil.getStackTrace(e));
            throw new KDBizException(ResManager.loadKDString("SqlImportServiceImpl.batchExcuteSqlFileByZipFile执行异常，请检查后台日志。", "SqlImportServiceImpl_3", "scm-pmm-mservice", new Object[0]));
        } finally {
            // Only the reader and byte buffer from the last entry are still referenced here; the
            // zip stream is closed before the raw resource stream it wraps.
            if (null != reader) {
                saveClose(reader);
            }
            if (null != byteOut) {
                saveClose(byteOut);
            }
            if (null != zipInputStream) {
                saveClose(zipInputStream);
            }
            if (null != inputStream) {
                saveClose(inputStream);
            }
        }

        return resFlag;
    }

    /**
     * 执行sql语句
     */
    private boolean excuteSql(DBRoute dbRoute, String sqlStr) {
        // Single point where SQL reaches the database; every public method's result comes from
        // here.
        return DB.execute(dbRoute, sqlStr);
    }
}
