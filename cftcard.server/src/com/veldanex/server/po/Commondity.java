/*
 * Product record holding only its image path, the one column the product query fills.
 */
package com.veldanex.server.po;

/**
 * 商品
 */
public class Commondity {

	/** 商品图片，相对于安装目录的路径，如/images/commondity/a.jpg */
	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
