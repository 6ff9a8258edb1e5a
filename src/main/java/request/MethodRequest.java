package request;

/**
 * A call with the given HTTP method (PUT, DELETE); see RequestBuilder2.
 */
public class MethodRequest extends RequestBuilder2 {

    public MethodRequest(String method) {
        super(method);
    }
}
