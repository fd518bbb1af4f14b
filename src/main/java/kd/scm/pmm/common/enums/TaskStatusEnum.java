package kd.scm.pmm.common.enums;

/** Status of an EC initialization task and of its result record. */
public enum TaskStatusEnum {
    TASK_NOSTART("0"), TASK_DOING("1"), TASK_SUCCESS("2"), TASK_FAIL("3");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
