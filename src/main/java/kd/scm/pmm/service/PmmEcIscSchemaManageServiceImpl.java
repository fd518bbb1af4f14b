/*
 * Imports integration schema resources packed in a zip file on the classpath. updateEcIscSchema
 * opens the resource, decompressionFileAndImport walks the entries and reads each file entry fully
 * into memory as UTF-8 text, and realImport sends each text to the ISC importResourceWithPattern
 * service, one call per file. Any exception along this path is logged with its stack trace and
 * then passed to ExceptionWrapper with a localized message.
 */
package kd.scm.pmm.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.pmm.service.ecinit.utils.ExceptionWrapper;
import kd.scm.common.util.ExceptionUtil;

/**
 * EC: 集成方案微服务实现
 */
public class PmmEcIscSchemaManageServiceImpl implements PmmEcIscSchemaManageService {

    private static final Log log = LogFactory.getLog(PmmEcIscSchemaManageServiceImpl.class.getName());


    /**
     * 更新本地压缩文件中的数据到数据库中
     * @param filePath 压缩文件的资源路径
     */
    @Override
    public void updateEcIscSchema(String filePath){
        try {
            // A missing resource gives null here, which makes the ZipInputStream constructor throw
            // and lands in the catch block below.
            InputStream in =  PmmEcIscSchemaManageServiceImpl.class.getResourceAsStream(filePath);
            // GBK decodes only the entry names, and file contents are decoded separately as UTF-8
            // further down.
            ZipInputStream zipInputStream = new ZipInputStream(in, Charset.forName("GBK"));

            this.decompressionFileAndImport(zipInputStream);
        } catch (Exception e) {
            log.info("EcIscSchemaImportAction.doExecute执行导入集成方案异常:"+ ExceptionUtil.getStackTrace(e));
            ExceptionWrapper.wrapExceptions(false, ResManager.loadKDString("EcIscSchemaImportAction.doExecute执行导入集成方案异常，请检查后台日志。", "EcIscSchemaImportAction_1", "scm-pmm-mservice", new Object[0]));

        }
    }

    /**
     * 解压文件并导入
     * 读取zip压缩文件，调用流方式进行读取
     * @param inputStream zip输入流
     */
    private void decompressionFileAndImport(ZipInputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = null;
        try {

            ZipEntry nextEntry = inputStream.getNextEntry();
            String name = null;
            byte[] bytes = null;
            int length=0;
            while(nextEntry != null){
                name = nextEntry.getName();
                // Names ending in "/" are directory entries with no content, so they are skipped
                // but still closed before moving on.
                if(!name.endsWith("/")){
                    bytes = new byte[1024];
                    // A new buffer for each entry keeps one file's bytes out of the next file's
                    // text.
                    buffer = new ByteArrayOutputStream();
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so a 2500-byte entry is read as 1024, 1024 and 452 bytes, then the loop
                    // stops.
                    while((length = inputStream.read(bytes)) != -1){
                        buffer.write(bytes,0,length);
                    }

                    byte[] fileBytes = buffer.toByteArray();
                    String fileContent = new String(fileBytes, StandardCharsets.UTF_8);
                    realImport(fileContent);
                }
                inputStream.closeEntry();
                // The loop ends when getNextEntry returns null after the last entry.
                nextEntry = inputStream.getNextEntry();
            }
        } finally {
            if (null!=inputStream){
                // Closing the zip stream also closes the underlying resource stream.
                inputStream.close();
            }
            if (null!=buffer){
                buffer.close();
            }
        }
    }

    private void realImport(String fileContent) {
        //导入
        DispatchServiceHelper.invokeBizService("isc","iscb", "IscResourceService",
                "importResourceWithPattern", new Object[] { fileContent, true });
    }
}
