/*
 * A plain pair of public fields: a title and its text.
 */
package com.example.classes;

/**
 * 标题与内容
 */
public class TitleText {
	public String Title;
	public String Text;
}
