package h;

import app.account.AccountManager;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields hold either a Context plus lazily built caches, or three strings, depending on the
 * constructor used.
 */
public abstract class b_2 {

  public Object a;

  public Object b;

  public Object c;

  public b_2(Context context) {

      this.a = context;

  }

  public b_2(String a, String b, String c) {

      this.a = a;
      this.b = b;
      this.c = c;

  }

  public Map c() {

      return d(null);

  }

  public Map d(String contentType) {

      HashMap<String, String> headers = new HashMap();

      if(contentType != null) {

          headers.put("Content-Type", contentType);

      }

      // Always adds the current auth token, read on every call.
      headers.put("Authorization",
              "PelvilorToken "
                      + AccountManager.instance.authToken);
      return headers;
  }

  public String e() {

      // With b "x.y" the result is "/x/y", and "a.b.c" gives "/a/b". b must contain a dot.
      return String.format("/%s/%s",
              ((String) b).split("\\.")[0],
              ((String) b).split("\\.")[1]);
  }

  public MenuItem f(MenuItem menuItem) {

      // The wrapper is cached per item, so repeated calls return the same instance. Items of other
      // types come back unchanged.
      if(menuItem instanceof y.b_2) {

          y.b_2 xmlMenuItem = (y.b_2) menuItem;

          if(b == null) {

              b = new l.g_2<Object, Object>();

          }

          menuItem

                  = (MenuItem) ((l.g_2) b).getOrDefault(
                          menuItem,
                          null
                          );


          // Needs a to be a Context.
          if(menuItem == null) {

              menuItem = new c_2((Context) a, xmlMenuItem);

              ((l.g_2) b).put(
                      xmlMenuItem,
                      menuItem);

          }

      }

      return menuItem;

  }

  public SubMenu g(SubMenu subMenu) {

      if(subMenu instanceof y.c_2) {

          y.c_2 xmlSubMenu = (y.c_2)subMenu;

          if(c == null) {

              c = new l.g_2<Object, Object>();

          }

          // Same per-item caching as f, kept in c.
          SubMenu mtSubMenu = (SubMenu) ((l.g_2) c).get(xmlSubMenu);

          if(mtSubMenu == null) {

              mtSubMenu = new g_2((Context) a, xmlSubMenu);

              ((l.g_2) c).put(xmlSubMenu, mtSubMenu);

          }

          subMenu = mtSubMenu;

      }

      return subMenu;

  }
}
