#!/usr/bin/env bash
# Stand-in for the PostSignum certificate authority: makes, with keytool, the keys and
# certificates that the ISDS stand-in and the runs against it use, in stubs/d/.
#   ca.p12         the stand-in CA: root, postsignum_qca_sub, postsignum_vca_sub (working file)
#   postsignum.jks their certificates, as the program's bundled keystore (password 123456)
#   zfo.p12        ZFO-signing key, issued by postsignum_qca_sub
#   tls.p12        TLS key for www.czebox.cz and localhost, issued by postsignum_vca_sub
#   test.p12       client certificate that App.main logs in with
# Does nothing when stubs/d/postsignum.jks is there already.
set -euo pipefail
d="$(cd "$(dirname "$0")" && pwd)/d"
[ -f "$d/postsignum.jks" ] && exit 0
mkdir -p "$d"
cd "$d"
rm -f ./*.p12 ./*.jks ./*.crt ./*.csr
pw=stubpass
kt() { keytool -noprompt "$@" 2>/dev/null; }

# $1 alias, $2 keystore, $3 store password, $4 dname, $5 issuer alias (in ca.p12), $6 extensions
issue() {
    kt -genkeypair -alias "$1" -keyalg RSA -keysize 2048 -dname "$4" -validity 3650 \
        -keystore "$2" -storetype PKCS12 -storepass "$3"
    kt -certreq -alias "$1" -keystore "$2" -storepass "$3" -file "$1.csr"
    kt -gencert -alias "$5" -keystore ca.p12 -storepass $pw -infile "$1.csr" -outfile "$1.crt" \
        -validity 3650 -startdate -1d $6 -rfc
    # the chain up to the root goes in ahead of the issued certificate
    kt -exportcert -alias root -keystore ca.p12 -storepass $pw -rfc > chain.crt
    [ "$5" != root ] && kt -exportcert -alias "$5" -keystore ca.p12 -storepass $pw -rfc >> chain.crt
    cat "$1.crt" >> chain.crt
    kt -importcert -alias "$1" -keystore "$2" -storepass "$3" -file chain.crt
}

kt -genkeypair -alias root -keyalg RSA -keysize 2048 -dname "CN=Stand-in PostSignum Root QCA, O=isds2mail stubs" \
    -validity 3650 -startdate -1d -ext bc:c -keystore ca.p12 -storetype PKCS12 -storepass $pw
issue postsignum_qca_sub ca.p12 $pw "CN=Stand-in PostSignum Qualified CA, O=isds2mail stubs" root "-ext bc:c"
issue postsignum_vca_sub ca.p12 $pw "CN=Stand-in PostSignum Public CA, O=isds2mail stubs" root "-ext bc:c"
issue zfo zfo.p12 $pw "CN=ISDS stand-in, O=isds2mail stubs" postsignum_qca_sub ""
issue tls tls.p12 $pw "CN=www.czebox.cz, O=isds2mail stubs" postsignum_vca_sub "-ext san=dns:www.czebox.cz,dns:localhost,ip:127.0.0.1"
issue client test.p12 "<password>" "CN=user-a, O=isds2mail stubs" postsignum_vca_sub ""

for a in root postsignum_qca_sub postsignum_vca_sub; do
    kt -exportcert -alias $a -keystore ca.p12 -storepass $pw -file $a.crt
    kt -importcert -alias "${a/root/postsignum_qca_root}" -file $a.crt -keystore postsignum.jks -storetype JKS -storepass 123456
done
rm -f ./*.crt ./*.csr
