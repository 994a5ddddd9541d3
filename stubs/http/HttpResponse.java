package http;

/**
 * Stand-in for the maker's HTTP library response type.
 */
public interface HttpResponse {
    String getBody();
}
