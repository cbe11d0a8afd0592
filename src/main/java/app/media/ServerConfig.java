package app.media;

public class ServerConfig {
  public String name;
  public int version;
  public String key;
  public String url;
  public boolean secure = false;
  public boolean debug = false;

  public ServerConfig(String s, String k, int v) {
    this(s, k, v, false);
  }

  public ServerConfig(String s, String k, int v, boolean p) {
    name = s;
    version = v;
    key = k;
    // The URL always uses plain http and embeds the name as given, regardless of the secure flag.
    url = String.format("http://api.example:8080/%s", s);
    secure = p;
  }
}
