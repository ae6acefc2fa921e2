// Stand-in for the Facebook SDK's Sharer, holder of the share Result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) { this.postId = postId; }

        public String getPostId() { return postId; }
    }
}
