/*
 * Adds to BaseChannel a send of an HttpResponse and a receive that takes a reusable response.
 */
package app.channel;

import java.io.IOException;

import http.HttpResponse;

public interface Channel extends BaseChannel {
    void send(HttpResponse response) throws IOException;

    void receive(HttpResponse reusableResp) throws IOException;
}
