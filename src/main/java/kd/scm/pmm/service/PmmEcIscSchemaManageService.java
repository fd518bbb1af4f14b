package kd.scm.pmm.service;

/** ISC schema import. */
public interface PmmEcIscSchemaManageService {
    /**
     * The tests pass a classpath path to a zip resource.
     */
    void updateEcIscSchema(String filePath);
}
