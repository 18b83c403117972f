package dml.billing;

// The outcome of a billing operation: a Play billing response code (0 = OK, 3 = billing unavailable, negative = the
// helper's own errors) and a message for people.
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
