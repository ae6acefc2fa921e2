// Stand-in for Firebase JobDispatcher's Job and its Builder: a job only holds its service and tag.
package com.firebase.jobdispatcher;

public final class Job {
    private final Class<?> service;
    private final String tag;

    private Job(Class<?> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    @Override
    public String toString() { return "Job{tag=" + tag + ", service=" + (service == null ? null : service.getName()) + "}"; }

    public static final class Builder {
        private Class<?> service;
        private String tag;

        Builder() {}

        public Builder setService(Class<?> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * No check here; the library's builder rejects a job that lacks a service or tag.
         */
        public Job build() { return new Job(service, tag); }
    }
}
