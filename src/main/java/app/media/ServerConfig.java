package app.media;

public class ServerConfig {
  public String name;
  public int imageResId;
  public String key;
  public String url;
  public boolean selected = false;
  public boolean downloading = false;
  /**
   * Root of the download server (frames, backgrounds). The code names no real server: this is a
   * setting, so that a run can point downloads at another host.
   */
  public static String baseUrl = "http://api.example:8080/";

  public ServerConfig(String name, String key, int imageResId) {
    this(name, key, imageResId, false);
  }

  public ServerConfig(String name, String key, int imageResId, boolean selected) {
    this.name = name;
    this.imageResId = imageResId;
    this.key = key;
    // The URL embeds the name as given under baseUrl.
    url = baseUrl + name;
    this.selected = selected;
  }
}
