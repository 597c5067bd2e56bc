/*
 * Holds one product line's ids, name, two price strings, a count, an image link with its size and
 * a package flag, all behind getter and setter pairs. No setter validates input: a negative
 * productNum or a null price is stored as given.
 */
package com.obnoto.bean;

import java.io.Serializable;

public class Product implements Serializable {
	private String cartProId;
	private String productId;
	private String mianProductId;
	private String productName;
	private String originalPrice;
	/**
	 * Prices are strings; nothing here parses them or relates currentPrice to originalPrice.
	 */
	private String currentPrice;
	private int productNum;	 //个数
	private String url;
	private int width;
	private int height;
	/**
	 * The default false marks a non-package product. Because the field has the is- prefix, the
	 * accessors are named isSetmealPackage() and setSetmealPackage(), so bean tools see the
	 * property as setmealPackage.
	 */
	private boolean isSetmealPackage = false;	//false代表非套餐 true代表套餐

	public String getCartProId() {
		return cartProId;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public int getHeight() {
		return height;
	}

	public String getMianProductId() {
		return mianProductId;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductNum() {
		return productNum;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public boolean isSetmealPackage() {
		return isSetmealPackage;
	}

	public void setCartProId(String cartProId) {
		this.cartProId = cartProId;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMianProductId(String mianProductId) {
		this.mianProductId = mianProductId;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public void setSetmealPackage(boolean isSetmealPackage) {
		this.isSetmealPackage = isSetmealPackage;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
}
