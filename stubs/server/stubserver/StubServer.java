// 代替应用所连的各台服务器（本地拿不到）：/wx/ 业务接口、支付通知、两个学分查询 SOAP 方法，
// 以及课件、视频、网页和安装包等文件。监听 127.0.0.1:80 和 HTTPS 的 127.0.0.1:443（密钥由构建生成在
// target/stub-tls.p12，测试以它为信任库），主机名经 stubs/hosts 指到这里。
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Serves each request on loopback ports 80 and 443 through one handler. Plain HTTP is refused for
 * /wx/ paths. The payment notice and other /wx/ calls go to the shared State, and the other calls
 * hold a lock on it. SOAP posts are parsed, their in0 argument is decrypted, and the answer is
 * either score XML or a fault. Any other path is read from stubs/files, and a missing .zip is
 * built on the fly from its folder. start must run before any request is sent, and reset reloads
 * the seed data and clears the fault flag between tests.
 */
public class StubServer {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final File FILES = new File("stubs/files");
	private static final State mState = new State(new File("stubs/seed.json"));
	private static final File TLS_KEY = new File("target/stub-tls.p12");
	private static HttpServer mServer;
	private static volatile boolean mSoapFault;

	/** 启动一次（同一 JVM 内再调用无效），线程均为守护线程。 */
	public static synchronized void start() throws Exception {
		if (mServer != null) {
			return;
		}
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		final HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(TLS_KEY)) {
			key.load(in, "stubtls".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(key, "stubtls".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		for (HttpServer s : new HttpServer[] { server, tls }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			// HttpServer 的调度线程继承创建它的线程的守护属性
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		}
		mServer = server;
	}

	/** 从种子数据重新载入状态，让每个测试从干净的状态开始。 */
	public static void reset() {
		mState.load();
		mSoapFault = false;
	}

	/** 让两个学分查询方法回答 SOAP Fault，如服务端出错时（reset 后恢复）。 */
	public static void setSoapFault(boolean fault) {
		mSoapFault = fault;
	}

	/** getLatestVersion 回答的版本号（reset 后恢复为种子里的 "1.0"）。 */
	public static void setLatestVersion(String versionNum) {
		mState.setVersion(versionNum);
	}

	/** 供测试查看服务器状态（如发出的验证码、收到的反馈）。 */
	public static JsonObject state() {
		return mState.data();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("替身服务器已在 127.0.0.1:80 和 443 启动");
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/wx/") && !(ex instanceof HttpsExchange)) {
				// 业务接口（登录、注册、支付）只走 HTTPS
				send(ex, 403, "text/plain;charset=utf-8", "请使用 HTTPS");
			} else if (path.equals("/wx/zfb_notify.jsp")) {
				boolean paid = mState.notifyPaid(params(ex, body));
				send(ex, paid ? 200 : 400, "text/plain;charset=utf-8", paid ? "success" : "fail");
			} else if (path.startsWith("/wx/")) {
				String json;
				synchronized (mState) {
					json = mState.call(path.substring(4), params(ex, body)).toString();
				}
				send(ex, 200, "application/json;charset=utf-8", json);
			} else if (path.equals("/icme_webservice/service/WebService")) {
				soap(ex, new String(body, StandardCharsets.UTF_8));
			} else {
				file(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", "服务器内部错误");
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(body, StandardCharsets.UTF_8);
		for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void soap(HttpExchange ex, String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		Element call = null;
		for (Node n = body.getFirstChild(); n != null && call == null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				call = (Element) n;
			}
		}
		String method = call.getLocalName();
		String key = method.equals("getScoreRecordByYearNew") ? "ENCODE_KEY_PLACEHOLDER" : "YOUR_ENCRYPTION_KEY";
		String out = mState.scoreXml(method, decrypt(key, text(call, "in0")), text(call, "in1"));
		if (out == null || mSoapFault) {
			send(ex, 500, "text/xml;charset=utf-8", "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Client</faultcode><faultstring>" + (mSoapFault ? "服务暂不可用：" : "未知的方法：") + esc(method)
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		String ns = call.getNamespaceURI();
		send(ex, 200, "text/xml;charset=utf-8", "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><ns1:" + method
				+ "Response xmlns:ns1=\"" + esc(ns) + "\"><ns1:out>" + esc(out) + "</ns1:out></ns1:" + method
				+ "Response></soap:Body></soap:Envelope>");
	}

	private static String text(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	/** 与应用的 EncodeUtil 相反：Base64 解码后 DES/ECB/PKCS5Padding 解密；解不开时为 null。 */
	private static String decrypt(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static void file(HttpExchange ex, String path) throws IOException {
		File f = new File(FILES, path.endsWith("/") ? path + "index.html" : path);
		byte[] data = null;
		if (!path.contains("..") && f.isFile()) {
			data = Files.readAllBytes(f.toPath());
		} else if (!path.contains("..") && path.endsWith(".zip") && f.getParentFile().isDirectory()) {
			// 课件包：把同一目录（courseware.xml、images/、flv/）现场打包，边打包边分块发送（不带长度）
			ex.getResponseHeaders().set("Content-Type", "application/zip");
			ex.sendResponseHeaders(200, 0);
			try (ZipOutputStream zip = new ZipOutputStream(ex.getResponseBody())) {
				zipDir(zip, f.getParentFile(), "");
			}
			return;
		}
		if (data == null) {
			send(ex, 404, "text/plain;charset=utf-8", "文件不存在");
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".xml") ? "text/xml"
				: name.endsWith(".png") ? "image/png"
				: name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".html") ? "text/html;charset=utf-8"
				: name.endsWith(".zip") ? "application/zip"
				: name.equals("dowload") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		send(ex, 200, type, data);
	}

	/** 目录条目写在其中文件之前（应用解压时只逐级建目录）。 */
	private static void zipDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				zipDir(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
