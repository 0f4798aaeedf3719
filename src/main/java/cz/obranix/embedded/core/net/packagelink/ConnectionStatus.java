/*
 * Holds two integer codes, hello and heartbeat, and turns them into an ok flag and a message;
 * hello starts at -1, so a new status reads as offline until set.
 */
package cz.obranix.embedded.core.net.packagelink;

import cz.obranix.embedded.core.Language;

public class ConnectionStatus {

   private int hello = -1;
   private int heartbeat = 0;


   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && this.getClass() == o.getClass()) {
         ConnectionStatus that = (ConnectionStatus)o;
         if(this.hello != that.hello) {
            return false;
         } else if(this.heartbeat != that.heartbeat) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   public String getErrorMsg() {
      String errProp = "";
      // A negative code gives the offline text; otherwise hello takes precedence, e.g. hello 0 and
      // heartbeat 7 yields the busy text, a newline and "Error code: 7", and both 0 yields "No
      // Error".
      if(this.hello >= 0 && this.heartbeat >= 0) {
         if(this.hello > 0) {
            errProp = "Error code: " + this.hello;
            errProp = Language.Gui.str("MSG_BUSY") + Language.Gui.NL + errProp;
         } else if(this.heartbeat > 0) {
            errProp = "Error code: " + this.heartbeat;
            errProp = Language.Gui.str("MSG_BUSY") + Language.Gui.NL + errProp;
         } else {
            errProp = "No Error";
         }
      } else {
         errProp = Language.Gui.str("MSG_RESET_OFFLINE");
      }

      return errProp;
   }

   public int getHeartbeat() {
      return this.heartbeat;
   }

   public int getHello() {
      return this.hello;
   }

   /**
    * Concatenates the decimal forms, so equal objects share a hash; pairs such as (1,23) and
    * (12,3) collide, and equals still tells them apart.
    */
   public int hashCode() {
      String cmp = String.valueOf(this.hello) + String.valueOf(this.heartbeat);
      return cmp.hashCode();
   }

   public boolean isOk() {
      boolean status = false;
      if(this.hello == 0 && this.heartbeat == 0) {
         status = true;
      }

      return status;
   }

   public void setHeartbeat(int hb) {
      this.heartbeat = hb;
   }

   public void setHello(int hlo) {
      this.hello = hlo;
   }
}
