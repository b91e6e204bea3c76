/*
 * Lazily builds one shared factory that opens the H2 database under the install location, runs the
 * bundled schema.sql against it, and hands out a product service bound to that database.
 */
package com.veldanex.server.service;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.eclipse.core.runtime.Platform;
import org.h2.jdbcx.JdbcDataSource;

/**
 * 服务工厂：商品库是安装目录下data/cftcard的H2数据库，首次使用时按插件中的schema.sql建表
 */
public class ServiceFactory {

	private static ServiceFactory instance = null;

	private CftProductService cftProductService;

	private ServiceFactory() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// The install path is joined directly to data/cftcard, so a path like /opt/cft/ gives
		// jdbc:h2:/opt/cft/data/cftcard.
		dataSource.setURL("jdbc:h2:" + Platform.getInstallLocation().getURL().getPath() + "data/cftcard");
		try (InputStream in = ServiceFactory.class.getResourceAsStream("/schema.sql");
				Connection conn = dataSource.getConnection()) {
			// The script runs every time the factory is built against a database that persists, so
			// it has to tolerate tables that already exist.
			conn.createStatement().execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		cftProductService = new CftProductService(dataSource);
	}

	/**
	 * Synchronized, so two first callers cannot build two factories.
	 */
	public static synchronized ServiceFactory getInstance() {
		if (instance == null) {
			try {
				instance = new ServiceFactory();
			} catch (Exception e) {
				// On failure instance stays null, so the next call tries to open the database
				// again.
				throw new IllegalStateException("打开商品库出错", e);
			}
		}
		return instance;
	}

	public CftProductService getCftProductService() {
		return cftProductService;
	}
}
