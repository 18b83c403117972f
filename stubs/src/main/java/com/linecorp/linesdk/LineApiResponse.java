// Stand-in for the LINE SDK (com.linecorp.linesdk, not served by any registry): a call's outcome and payload.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public boolean isNetworkError() {
        return responseCode == LineApiResponseCode.NETWORK_ERROR;
    }

    public boolean isServerError() {
        return responseCode == LineApiResponseCode.SERVER_ERROR;
    }

    public R getResponseData() {
        return responseData;
    }
}
