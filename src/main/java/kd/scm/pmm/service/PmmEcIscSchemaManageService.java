package kd.scm.pmm.service;

/** ISC schema import (J9). */
public interface PmmEcIscSchemaManageService {
    void updateEcIscSchema(String filePath);
}
