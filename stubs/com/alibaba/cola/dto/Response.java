package com.alibaba.cola.dto;

/**
 * Stand-in for the response type of the host's own DTO library, which is not used here. The
 * plug-in only names it as the return type of preCheck() and calls none of its members.
 */
public class Response {
}
