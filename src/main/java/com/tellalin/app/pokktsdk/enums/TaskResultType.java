package com.tellalin.app.pokktsdk.enums;

public enum TaskResultType {
    TASK_RESULT_SUCCESS,
    TASK_RESULT_FAILURE
}
