package app.media;

public class ServerConfig {
  public String name;
  public int version;
  public String key;
  public String url;
  public boolean secure = false;
  public boolean debug = false;
  /**
   * Root of the download server (frames, backgrounds). The code names no real server: this is a
   * setting, so that a run can point downloads at another host.
   */
  public static String baseUrl = "http://api.example:8080/";

  public ServerConfig(String s, String k, int v) {
    this(s, k, v, false);
  }

  public ServerConfig(String s, String k, int v, boolean p) {
    name = s;
    version = v;
    key = k;
    // The URL embeds the name as given under baseUrl, regardless of the secure flag.
    url = baseUrl + s;
    secure = p;
  }
}
