/*
 * Prepares a plugin's dining web content: copies commodity images from the install location into
 * the plugin's web image folder, then rebuilds the menu order manifest so its dynamic section
 * lists every product that has an image, and refreshes manifest versions.
 */
package com.veldanex.webServer.util;

import com.veldanex.server.common.FileUtil;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class DiningWebDataInitUtil {

	private static final String DINING_WEB_MENUORDER_MANIFEST_FILE = "webContent/manifest/menuOrder.manifest";
	private static final String DINING_WEB_COMMONDITY_PIC_PATH = "/images/commondity";
	
	public static void initDiningWebData(String deployToPlugIn) {
		synchCommImage(deployToPlugIn);
		initManifest(deployToPlugIn);
	}
	
	private static void synchCommImage(String deployToPlugIn) {
		String webContentNoneImage = FileUtil.getFilePath(Platform.getBundle(deployToPlugIn), "webContent/images/none.gif");
		String srcCommPath =  Platform.getInstallLocation().getURL().getPath() + DINING_WEB_COMMONDITY_PIC_PATH;
		// The first six characters of the resolved path are dropped before it is used as a file
		// path; the manifest path below gets the same cut.
		File noneImage = new File(webContentNoneImage.substring(6));
		String desPath = noneImage.getParent() + File.separator + "commondity";
		FileUtil.copyDirectory(srcCommPath, desPath);
	}
	
	private static void initManifest(String deployToPlugIn) {
		CftProductService cftProductService = ServiceFactory.getInstance().getCftProductService();
		//init menuOrder.mainfest
		//获取menuOrder.manifest路径
		String menuOrderManifestPath = FileUtil.getFilePath(Platform.getBundle(deployToPlugIn), DINING_WEB_MENUORDER_MANIFEST_FILE);
		//去除原始动态化清单，恢复原始菜单清单到安装状态
		FileUtil.deleteContentAfterFlag(menuOrderManifestPath.substring(6), "#dynamicResource");
		//获取有图片 的商品列表
		List<Commondity> commList = cftProductService.findProductImageIsNotNull();
		
		// Each image path gets a ".." prefix, e.g. "/img/a.jpg" becomes "../img/a.jpg".
		List<String> nextLineList = new ArrayList<String>();
		for (Commondity comm : commList) {
			StringBuffer sb = new StringBuffer("..");
			sb.append(comm.getImage());
			nextLineList.add(sb.toString());
		}
		// Lines go after the flag that was just cleared, so repeated startups replace entries
		// rather than pile them up.
		FileUtil.addLineListAfterFlag(menuOrderManifestPath.substring(6), "#dynamicResource", 
				nextLineList);
		
		FileUtil.updateAllManifestFilesVersion(new File(menuOrderManifestPath.substring(6)).getParentFile());
	}
	
}
