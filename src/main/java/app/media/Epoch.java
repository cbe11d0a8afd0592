package app.media;

/**
 * Response of AppInfoApi.getEpoch (GET /epoch/{key}); the app reads none of its fields.
 */
public class Epoch {
}
