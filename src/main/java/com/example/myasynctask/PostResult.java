package com.example.myasynctask;

/**
 * 后台任务结果：what 为结果码，msg 为提示，data 为数据
 */
public class PostResult<T> {
	public int what;
	public String msg;
	public T data;
}
