// Stand-in for the billing library's operation result: response 0 is success.
package unnamed;

public class BillingResult {
    public final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // Kept raw; the library appends the response description.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
