/*
 * Answers multicast discovery requests so that clients on the network can find the HTTP server's
 * address. start first stops any earlier service, then opens a multicast socket on the fixed group
 * and port, sets the shared running flag and launches one background thread on that socket. That
 * thread receives datagrams and replies to each sender with this host's IP and the given HTTP port.
 * stop clears the flag and closes the shared socket; closing is what ends the thread, because the
 * thread is blocked in receive and clearing the flag alone does not wake it.
 */
package com.veldanex.webServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 组播方式扫描jetty服务地址 组播Ip：238.0.0.1 组播端口:8080
 * */
public abstract class GroupMuliServer {

	private static final String GROUP_IP = "238.0.0.1";

	private static final int GROUP_PORT = 8080;

	/**
	 * Shared by start and stop; each call to start closes it and opens a new one, and each receiving
	 * thread keeps the socket it was started on.
	 */
	private static MulticastSocket socket = null;

	private static boolean runningFlag = false;

	/**
	 * 开启组播服务
	 * 
	 * @param httpServerPort
	 */
	public static void start(final int httpServerPort) {
		stop();
		try {
			// 创建多点广播套接字,并绑定8080端口
			socket = new MulticastSocket(GROUP_PORT);
			// 加入多点广播组,并制定多点广播地址
			socket.joinGroup(InetAddress.getByName(GROUP_IP));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		runningFlag = true;
		startDataProcessThread(httpServerPort);
		System.out.println("广播服务启动成功");
	}

	/**
	 * 开启组播数据处理线程
	 * 
	 * @param httpServerPort
	 */
	private static void startDataProcessThread(final int httpServerPort) {
		final MulticastSocket socket = GroupMuliServer.socket;
		// 开启服务线程
		new Thread() {
			public void run() {
				try {
					// 循环等待接收消息，当runningFlag变为false时，退出循环
					while (runningFlag) {
						// 存放接收消息的数据报
						byte[] buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf,
								buf.length);

						// 接收消息，当没有收到消息阻塞线程，不执行后面的代码
						socket.receive(packet);

						// Only the bytes actually received are decoded; anything past 1024 bytes
						// is dropped by the receive buffer.
						String request = new String(buf, 0, packet.getLength(),
								"UTF-8");

						System.out.println("接收到请求:" + request);

						String response = "VOSOFT:IP="
								+ InetAddress.getLocalHost().getHostAddress()
								+ ",PORT=" + httpServerPort;

						// 如果是获取服务地址的请求，回应本机的ip和端口
						if (request.startsWith("VOSOFT:")) {
							if (request.equals("VOSOFT:getServerAddress")) {
								System.out.println("发送回响应：" + response);
								packet = new DatagramPacket(response.getBytes(),
										response.getBytes().length,
										packet.getSocketAddress());
								socket.send(packet);
							}
						}
					}
				} catch (Exception e) {
					System.out.println("GroupMuliServer处理组插客户请求出错:");
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static boolean stop() {

		runningFlag = false;

		if (socket != null && !socket.isClosed()) {
			try {
				socket.leaveGroup(InetAddress.getByName(GROUP_IP));
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket.close();
		}

		return true;
	}

	public static void main(String[] args) {
		start(8888);
	}
}
