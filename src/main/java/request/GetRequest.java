package request;

/**
 * A GET call; see RequestBuilder2.
 */
public class GetRequest extends RequestBuilder2 {

    public GetRequest() {
        super("GET");
    }
}
