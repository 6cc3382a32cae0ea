package adsinternal;

import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for the ads library's result future, which is not served.
 */
public class ResultFuture extends CompletableFuture<Object> {
}
