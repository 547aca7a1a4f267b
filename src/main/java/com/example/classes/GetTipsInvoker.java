/*
 * Fetches the server configuration through ProxyService.GetTips, HTML-decodes the reply stream and
 * deserializes it into a new TipManager. It then points that manager at the given folder and full
 * file name. Any failure, whether reported or thrown, yields null.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

/**
 * 从服务器获取服务器配置(Tip)，回复为 <TipManager><Tips><Tip><K/><M/></Tip>…</Tips></TipManager>
 */
public class GetTipsInvoker {
	private String address;
	private String token;
	private String folder;
	private String fullFileName;
	private String tipFileName;

	public GetTipsInvoker(String address, String token, String folder, String fullFileName, String tipFileName) {
		this.address = address;
		this.token = token;
		this.folder = folder;
		this.fullFileName = fullFileName;
		this.tipFileName = tipFileName;
	}

	/** 失败返回 null */
	public TipManager Invok() {
		try {
			ServiceResult sr = new ProxyService().GetTips(address, token, tipFileName);
			// A not-ok result returns before the stream is read or closed.
			if (!sr.getOk()) {
				return null;
			}
			TipManager tm = new TipManager();
			tm.Deserialize(DataPacket.htmlDecode(sr.getStream()));
			sr.close();
			tm.setFolder(folder);
			tm.setFileName(fullFileName);
			return tm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
