/*
 * Queries the products that have an image, returning one Commondity per row in id order with only
 * the image set.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Commondity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * 商品服务
 */
public class CftProductService {

	private DataSource dataSource;

	/**
	 * Package-private so that ServiceFactory builds it with its data source.
	 */
	CftProductService(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 获取有图片的商品列表
	 */
	public List<Commondity> findProductImageIsNotNull() {
		List<Commondity> list = new ArrayList<Commondity>();
		try (Connection conn = dataSource.getConnection();
				ResultSet rs = conn.createStatement().executeQuery(
						"SELECT image FROM commondity WHERE image IS NOT NULL ORDER BY id")) {
			while (rs.next()) {
				Commondity comm = new Commondity();
				comm.setImage(rs.getString("image"));
				list.add(comm);
			}
		} catch (SQLException e) {
			// The caller gets an unchecked error and never a partial list.
			throw new IllegalStateException("查询商品出错", e);
		}
		// The list is empty when no product has an image.
		return list;
	}
}
