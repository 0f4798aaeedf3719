/*
 * Turns calls on an HTTP API interface into HttpCall requests through a dynamic proxy. The handler
 * reads each endpoint's settings from public static String fields of the interface, named after
 * the method plus a suffix, and reads header name/value pairs from its fields. Parsed results are
 * cached per interface name in a shared static map, so every proxy of one interface reuses them.
 * Depending on the method called, the proxy stores a new interceptor or log filter, returns a
 * prepared call, or executes the call and converts the response to the method's return type.
 */
package cz.obranix.embedded.core.net.http;

import cz.obranix.embedded.core.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpAPIFactory {

	/**
	 * Keyed by interface class name; it is accessed only inside a block synchronized on the map
	 * itself.
	 */
	private static final Map content = new HashMap();
	private HttpAPIFactory() {
	}

	public static Object createHttpService(Class apiInterface, String base) {
		return createHttpService(apiInterface,base,null);
	}

	public static Object createHttpService(Class apiInterface,String base, LogFilter logFilter) {
		return createHttpService(apiInterface,base,logFilter,null);
	}

	public static Object createHttpService(Class apiInterface,String base,LogFilter logFilter, RequestInterceptor requestInterceptor) {
		return createHttpService(apiInterface,base,logFilter,requestInterceptor,null);
	}

	public static Object createHttpService(Class apiInterface,String base,LogFilter logFilter,RequestInterceptor requestInterceptor, ResponseInterceptor responseInterceptor) {
		return Proxy.newProxyInstance(apiInterface.getClassLoader(), new Class[]{apiInterface}, new HttpInvocationHandler(base,apiInterface,requestInterceptor,responseInterceptor,logFilter));
	}

	public static class HttpInvocationHandler implements InvocationHandler {

		public final String baseUrl;
		public final Class apiInterface;
		public RequestInterceptor requestInterceptor;
		public ResponseInterceptor responseInterceptor;
		public LogFilter logFilter;
		public InterfaceContent interfaceContent;

		public HttpInvocationHandler(String baseUrl, Class apiInterface,RequestInterceptor requestInterceptor,ResponseInterceptor responseInterceptor, LogFilter logFilter) {
			this.baseUrl = baseUrl;
			this.apiInterface = apiInterface;
			this.requestInterceptor = requestInterceptor;
			this.responseInterceptor = responseInterceptor;
			this.logFilter = logFilter;
			String apiClassName = apiInterface.getName();
			// Locking makes concurrently created handlers for the same interface share one
			// InterfaceContent instead of each storing its own.
			synchronized (HttpAPIFactory.content) {
				this.interfaceContent = (InterfaceContent) HttpAPIFactory.content.get(apiClassName);
				if(this.interfaceContent == null) {
					this.interfaceContent = new InterfaceContent();
					HttpAPIFactory.content.put(apiClassName,this.interfaceContent);
				}
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
			// Object methods are answered locally, so equals and hashCode use proxy identity and
			// toString never sends a request.
			if (method.getDeclaringClass() == Object.class) {
				String objectMethodName = method.getName();
				if (objectMethodName.equals("equals")) {
					return Boolean.valueOf(proxy == args[0]);
				}
				if (objectMethodName.equals("hashCode")) {
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				return this.apiInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
			}
			// Setters are matched by name only; null or empty args clear the value, and the change
			// affects only this handler.
			if(method.getName().equals("setRequestInterceptor")) {
				this.requestInterceptor = Utils.isNullOrEmpty(args) ? null : (RequestInterceptor) args[0];
				return null;
			}
			if(method.getName().equals("setResponseInterceptor")) {
				this.responseInterceptor = Utils.isNullOrEmpty(args) ? null : (ResponseInterceptor) args[0];
				return null;
			}
			if(method.getName().equals("setLogFilter")) {
				this.logFilter = Utils.isNullOrEmpty(args) ? null : (LogFilter) args[0];
				return null;
			}
			// For getCall, args[0] names the endpoint; the first interface method with that name
			// is used, and args are emptied, so the returned call carries no parameters.
			boolean isGetCall = method.getName().equals("getCall");
			if(isGetCall) {
				String name = (String)args[0];
				Method[] methods = this.apiInterface.getMethods();
				boolean found = false;
				for(int i=0;i<methods.length;i++) {
					if (name.equals(methods[i].getName())) {
						method = methods[i];
						found=true;
						break;
					}
				}
				if(!found) {
					throw new IllegalArgumentException("Http service endpoint '"+name+"' not found.");
				}
				args = new Object[0];
			}

			// Headers are parsed once per interface; for example, headerAuth = "Authorization"
			// with headerAuthValue = "Bearer x" yields one map entry, while a header field without
			// a matching Value field is skipped by the empty catch.
			if(this.interfaceContent.parsedHeaders==null) {
				// Headers are declared as field pairs "headerX" (name) and "headerXValue" (value)
				Map parsedHeaders = new HashMap();
				Field[] fields = this.apiInterface.getFields();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					String name = field.getName();
					// Fields ending in Value are skipped so a value field is never read as a
					// header name.
					if (!name.startsWith("header") || name.endsWith("Value")) {
						continue;
					}
					try {
						System.out.println(field);
						String headerName = (String) field.get(null);
						String headerValue = (String) this.apiInterface.getField(name+"Value").get(null);
						parsedHeaders.put(headerName, headerValue);
					} catch (Exception e) {
					}
				}
				this.interfaceContent.parsedHeaders = parsedHeaders;
			}

			// For a method login, these read fields loginPath, loginMethod and loginContentType;
			// only the content type has a default.
			String httpPath = tryGetFieldValue(this.interfaceContent.parsedHttpPaths, method, "Path", null);
			String httpMethod = tryGetFieldValue(this.interfaceContent.parsedHttpMethods, method, "Method", null);
			String contentType = tryGetFieldValue(this.interfaceContent.parsedHttpContentTypes, method, "ContentType", "application/json");

			HttpCall call = (new HttpCall()).
					withBaseUrl(this.baseUrl).
					withRequestInterceptor(this.requestInterceptor).
					withResponseInterceptor(this.responseInterceptor).
					withLogFilter(this.logFilter).
					withPath(httpPath).
					withMethod(httpMethod).
					withHeaders(this.interfaceContent.parsedHeaders).
					withContentType(contentType).
					withArgs(args);

			// A declared return type of HttpCall, like getCall, yields the unexecuted call so the
			// caller can run it later.
			if (isGetCall || HttpCall.class.equals(method.getReturnType())) {
				return call;
			}

			return call.execute().asObject(method.getReturnType());
		}

		/**
		 * Only non-null values are cached; when the field is missing, the exception returns def
		 * without caching, so the lookup repeats on every invocation.
		 */
		public final String tryGetFieldValue(Map cache,Method method,String suffix,String def) {
			try {
				String value = (String) cache.get(method);
				if(value==null) {
					Field f = this.apiInterface.getField(method.getName() + suffix);
					value = (String) f.get(method.getClass());
					cache.put(method, value);
				}
				return value;
			} catch (Exception e) {
				return def;
			}
		}
	}

	/**
	 * Per-interface parse cache; the three maps are keyed by Method and wrapped as synchronized
	 * maps.
	 */
	public static class InterfaceContent {
		public volatile Map parsedHeaders = null;
		public Map parsedHttpPaths = Collections.synchronizedMap(new HashMap());
		public Map parsedHttpMethods = Collections.synchronizedMap(new HashMap());
		public Map parsedHttpContentTypes = Collections.synchronizedMap(new HashMap());
	}
}
