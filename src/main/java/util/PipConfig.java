package util;

/**
 * Settings of a PIPView; the view holds one but reads nothing from it.
 */
public class PipConfig {
}
