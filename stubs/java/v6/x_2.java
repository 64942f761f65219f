// Stand-in for an unidentified library type (no registry serves it): app.concurrent.ThreadTraceHolder
// holds a field of its nested type a, and nothing calls a member of either.
package v6;

public class x_2 {

    public interface a {
    }
}
