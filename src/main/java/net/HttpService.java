package net;

/**
 * The HTTP client a settings fetch is sent through.
 */
public class HttpService {
}
