/*
 * Authenticates users against configured LDAP directory servers by sending a simple bind request
 * and checking the result code of the bind response. Server definitions are parsed from
 * PropManager's JSON text and cached until PropManager's config hash changes. aunthenticate picks
 * one definition and tries each login against each listed address; getSocket opens the connection,
 * getUserNameForServerType shapes the bind name, and ldapFastBind exchanges the messages. One
 * instance is held statically and swapped with setInstance.
 */
package cz.obranix.embedded.core.net.ldap;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.ssl.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdapManager implements CoreModule {

   /**
    * Server type codes compared with a definition's "type" field; only ACTIVE_DIRECTORY (1)
    * changes the bind name, and 1 is also the default when the field is absent.
    */
   public static final int ACTIVE_DIRECTORY = 1;
   private static LdapManager instance = null;
   public static final int LDAP_REP_BIND = 97;
   public static final int LDAP_REQ_BIND = 96;
   public static final int LDAP_SOCKET_TIMEOUT = 5000;
   public static final int LDAP_VERSION2 = 2;
   public static final int LDAP_VERSION3 = 3;
   public static final int LOTUS_DOMINO = 3;
   /**
    * Static counter shared by every instance; each bind takes the current value and then
    * increments it, so the first request carries message id 1.
    */
   private static int MSG_ID = 1;
   public static final int NOVELL = 2;
   public static final int OPEN_LDAP = 4;
   public static final int SECURITY_SIMPLE = 0;
   public static final int SECURITY_SSL = 1;
   public static final int SECURITY_STARTTLS = 2;
   private Utils.CaseInsensitiveHashMap authServers = new Utils.CaseInsensitiveHashMap();
   private String configHash;


   /**
    * Security 0 gives a plain socket, 1 an SSL socket and 2 a StartTLS-upgraded socket; any other
    * value falls back to a plain socket.
    */
   private Socket getSocket(String server, int port, int security) throws IOException {
      int mode = 0;
      switch(security) {
      case 0:
         mode = 2;
         break;
      case 1:
         mode = 1;
         break;
      case 2:
         mode = 3;
         break;
      default:
         mode = 4;
      }

      Object socket = null;
      switch(mode) {
      case 1:
         socket = SSL.getInstance().getSSLSocket(server, port, 2);
         break;
      case 2:
         socket = new Socket(server, port);
         break;
      case 3:
         socket = SSL.getInstance().startTLS(server, port, 2);
         break;
      case 4:
         socket = new Socket(server, port);
      }

      return (Socket)socket;
   }

   private String getUserNameForServerType(String login, String domain, int serverType) {
      String result = "";
      switch(serverType) {
      case 1:
         if(-1 == login.indexOf("@")) {
            login += "@" + domain;
         }

         result = login;
         break;
      default:
         result = login;
      }

      return result;
   }

   public static LdapManager getInstance() {
      return instance;
   }

   /**
    * Encodes an LDAPv3 simple bind as SEQUENCE (tag 48) holding the message id and a BindRequest
    * (tag 96) with version 3, the bind name and the UTF-8 password under context tag 128. It
    * returns true only when a BindResponse carries result code 0. Stray bytes that do not start a
    * SEQUENCE are skipped, and whole messages of other types are read and discarded. End of stream
    * returns false, and a read timeout reaches the caller as an IOException.
    */
   private boolean ldapFastBind(String login, String domain, String password, int serverType, Socket socket) throws IOException {
      boolean status = true;
      OutputStream out = socket.getOutputStream();
      BerEncoder enc = new BerEncoder();
      enc.beginSeq(48);
      int msgId = MSG_ID++;
      enc.encodeInt(msgId);
      enc.beginSeq(96);
      enc.encodeInt(3);
      String tmp = this.getUserNameForServerType(login, domain, serverType);
      enc.encodeString(tmp, true);
      enc.encodeOctetString(password.getBytes("UTF-8"), 128);
      enc.endSeq();
      enc.endSeq();
      out.write(enc.getBuf(), 0, enc.getDataLen());
      out.flush();

      while(true) {
         byte[] lbuff = new byte[129];
         InputStream in = socket.getInputStream();
         if(in.read(lbuff, 0, 1) < 0) {
            if(in != socket.getInputStream()) {
               continue;
            }
            return false;
         }

         // skip anything that is not the start of a SEQUENCE
         if(lbuff[0] != 48) {
            continue;
         }

         if(in.read(lbuff, 1, 1) < 0) {
            return false;
         }

         int off = 2;
         int len = lbuff[1];
         // long form: the low bits give the number of length bytes that follow
         if((len & 128) == 128) {
            int lenBytes = len & 127;
            // More than four length bytes cannot fit an int, so such a message is rejected.
            if(lenBytes > 4) {
               return false;
            }

            int nread = 0;

            while(nread < lenBytes) {
               int skip = in.read(lbuff, 2 + nread, lenBytes - nread);
               if(skip < 0) {
                  return false;
               }

               nread += skip;
            }

            len = 0;

            // Big-endian accumulation: header 48, 0x82, 0x01, 0x2C gives lenBytes 2, len 300 and
            // off 4, where the body starts.
            for(int i = 0; i < lenBytes; ++i) {
               len = (len << 8) + (lbuff[2 + i] & 255);
            }

            off = 2 + nread;
         }

         // Rejects a negative length and any length for which off + len would overflow when the
         // buffer below is sized.
         if(len < 0 || len > Integer.MAX_VALUE - off) {
            return false;
         }

         byte[] body = new byte[len];
         Utils.readBuff(in, body);
         int newOff = off + len;
         byte[] b = Utils.copyOf(lbuff, newOff);
         System.arraycopy(body, 0, b, off, len);
         BerDecoder ber = new BerDecoder(b, 0, newOff);
         // Skips the outer sequence and message id to reach the operation tag; 97 is a
         // BindResponse, whose first element is the result code.
         ber.parseSeq((int[])null);
         ber.parseInt();
         if(97 == ber.parseByte()) {
            ber.parseLength();
            status = ber.parseEnumeration() == 0;
            if(status) {
               Logger.debug("User " + login + " authenticated succesful against ldap server.");
            } else {
               Logger.debug("Ldap Authentication fail for user " + login);
            }
            return status;
         }
      }
   }

   /**
    * The previous module is unplugged before the new one is stored and plugged.
    */
   public static void setInstance(LdapManager ldapMgr) {
      if(instance != null) {
         instance.unplug();
      }

      instance = ldapMgr;
      ldapMgr.plug();
   }

   /**
    * Tries every user name against every address in the named definition's "servers", in order,
    * returning true on the first successful bind. An empty password skips the bind, so it never
    * succeeds; an empty user list or an empty server list returns false without connecting.
    * Connection errors are logged and the next address is tried, each socket is closed after its
    * attempt, and a JSONException escapes unchecked.
    */
   public boolean aunthenticate(JSONArray userNames, String password, String serverName) {
      boolean authenticated = false;
      this.authServers = this.getAuthServers();
      JSONObject srv = (JSONObject)this.authServers.get(serverName);
      if(srv == null) {
         Logger.finer("Invalid authentication server.");
         return authenticated;
      } else {
         String domain = srv.optString("domain");
         int type = srv.optInt("type", 1);
         JSONArray servers = srv.optJSONArray("servers");
         if(servers != null && servers.length() != 0) {
            if(userNames.length() == 0) {
               Logger.finer("Anonymous authentication not allowed.");
               return authenticated;
            } else {
               try {
                  Socket server = null;
                  for(int name = 0; name < userNames.length(); ++name) {
                     String userName = userNames.getString(name);

                     for(int k = 0; k < servers.length(); ++k) {
                        try {
                           JSONObject address = servers.getJSONObject(k);
                           server = this.getSocket(address.optString("address"), address.optInt("port"), srv.optInt("security"));
                           if(server != null) {
                              server.setSoTimeout(5000);
                              boolean bound = password.length() != 0 && this.ldapFastBind(userName, domain, password, type, server);
                              if(bound) {
                                 authenticated = true;
                                 return authenticated;
                              }
                           }
                        } catch (IOException e) {
                           Logger.error("There was a problem when establishing the connection with the ldap server.", e);
                        } finally {
                           Utils.close(server);
                        }
                     }
                  }
               } catch (JSONException e) {
                  throw sneakyThrow(e);
               }

               return authenticated;
            }
         } else {
            Logger.finer("Automatic discovery of the domain controller not supported.");
            return authenticated;
         }
      }
   }

   /**
    * Returns the cached map while it is non-empty and the config hash is unchanged; otherwise
    * reparses the JSON, keys each entry by "name" and records the hash. An empty configuration is
    * therefore reparsed on every call. On a parse error it returns a new empty map, which callers
    * store back into authServers.
    */
   public Utils.CaseInsensitiveHashMap getAuthServers() {
      if(this.authServers.size() != 0 && this.configHash.equals(PropManager.getInstance().getConfigHash())) {
         return this.authServers;
      } else {
         try {
            JSONArray array = new JSONArray(PropManager.getInstance().getAuthServers());
            this.authServers.clear();

            for(int i = 0; i < array.length(); ++i) {
               this.authServers.put(array.getJSONObject(i).optString("name"), array.getJSONObject(i));
            }

            this.configHash = PropManager.getInstance().getConfigHash();
            return this.authServers;
         } catch (JSONException e) {
            Logger.debug("There was an error while creating the authentication servers JSON from properties.", e);
            return new Utils.CaseInsensitiveHashMap();
         }
      }
   }

   /**
    * True as soon as any definition has "class" 1 and a non-empty "servers" array; entries whose
    * fields are missing or of the wrong type throw and are skipped.
    */
   public boolean isLdapServerListValid() {
      this.authServers = this.getAuthServers();
      Set entrySet = this.authServers.entrySet();
      Iterator it = entrySet.iterator();

      while(it.hasNext()) {
         Map.Entry entry = (Map.Entry)it.next();

         try {
            JSONObject value = (JSONObject)entry.getValue();
            if(value.getInt("class") == 1) {
               JSONArray servers = value.getJSONArray("servers");
               if(servers.length() > 0) {
                  return true;
               }
            }
         } catch (Exception e) {
            // entries without the expected fields are skipped
         }
      }

      return false;
   }

   /**
    * All lifecycle hooks are empty, so setInstance's plug and unplug calls have no effect on this
    * class.
    */
   public void plug() {}

   public void reconfigure(Properties p, Properties o) {}

   public void restart() {}

   public void resume() {}

   public void start() {}

   public void stop() {}

   public void suspend() {}

   public void unplug() {}

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the checked exception passes out unchanged; the RuntimeException
      // return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
