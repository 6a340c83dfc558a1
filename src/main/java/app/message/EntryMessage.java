package app.message;

import java.nio.ByteBuffer;

import com.google.a.b_2;

/**
 * A package of the update list. Slots in getter order: 0 package name, 1 version code (int),
 * 2 download url, 3 size (int), 4 md5, 5 sha1, 6 signature, 7 description, 8 source id, 9 title,
 * 10 icon url, 11 category, 12 changelog, 13 author, 14 homepage, 15 license, 16 tags, 17 summary,
 * 18 flags (int).
 */
public final class EntryMessage extends b_2 {
  public EntryMessage init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  private String string(int slot) { int o = a(4 + slot * 2); return o != 0 ? c(o + a) : null; }
  private int integer(int slot) { int o = a(4 + slot * 2); return o != 0 ? b.getInt(o + a) : 0; }

  public String getPackageName() { return string(0); }
  public int getVersionCode() { return integer(1); }
  public String getDownloadUrl() { return string(2); }
  public int getSize() { return integer(3); }
  public String getMd5() { return string(4); }
  public String getSha1() { return string(5); }
  public String getSignature() { return string(6); }
  public String getDescription() { return string(7); }
  public String getSourceId() { return string(8); }
  public String getTitle() { return string(9); }
  public String getIconUrl() { return string(10); }
  public String getCategory() { return string(11); }
  public String getChangelog() { return string(12); }
  public String getAuthor() { return string(13); }
  public String getHomepage() { return string(14); }
  public String getLicense() { return string(15); }
  public String getTags() { return string(16); }
  public String getSummary() { return string(17); }
  public int getFlags() { return integer(18); }
}
