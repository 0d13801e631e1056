/*
 * Stand-in for the shape-writing recognizer that ChineseTraceInput uses (outside code that
 * cannot be had); see stubs/README in README.md.
 */
package com.ixnotec.xt9.input.recognizer;

/** The words a path matched, best first. */
public class ResultSet {
    public static class Result {
        public String str;
        public Result(String str) {
            this.str = str;
        }
    }

    public int result_count;
    public Result[] results;
}
