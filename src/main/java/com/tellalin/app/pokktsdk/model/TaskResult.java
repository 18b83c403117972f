package com.tellalin.app.pokktsdk.model;

import com.tellalin.app.pokktsdk.enums.TaskResultType;

public class TaskResult {
    private final TaskResultType resultType;
    private final String[] resultData;

    public TaskResult(TaskResultType resultType, String[] resultData) {
        this.resultType = resultType;
        this.resultData = resultData;
    }

    public TaskResultType getResultType() {
        return resultType;
    }

    public String[] getResultData() {
        return resultData;
    }
}
