package request;

/**
 * A POST call; see RequestBuilder2.
 */
public class PostRequest extends RequestBuilder2 {

    public PostRequest() {
        super("POST");
    }
}
