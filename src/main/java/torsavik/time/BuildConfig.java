package torsavik.time;

public final class BuildConfig {
}
