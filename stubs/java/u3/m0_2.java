// Stand-in for an unidentified library type (no registry serves it): app.util.ProviderHolder holds
// one, and nothing calls a member of it.
package u3;

public class m0_2 {
}
