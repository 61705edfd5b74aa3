package app.reader;
// SHELL
public class CpuDirFilter {
    public CpuDirFilter(Object... a) {}
}
