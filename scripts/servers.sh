#!/usr/bin/env bash
# Installs (Debian 12) and starts on 127.0.0.1 the servers Aer's jobs and tests use: OpenSSH (22),
# vsftpd with FTP and explicit FTPS (21), MariaDB (3306), PHP's built-in web server (8000).
# Usage: scripts/servers.sh [HOME...]  adds 127.0.0.1's SSH host keys to each <HOME>/.ssh/known_hosts
# (default $HOME). Safe to run again: it starts what is not running.
set -euo pipefail
[ $# -gt 0 ] || set -- "$HOME"
[ "$(id -u)" = 0 ] || exec sudo "$0" "$@"
AS_CALLER=${SUDO_USER:+sudo -u $SUDO_USER}
ETC=/etc/aer-servers

up() { (: </dev/tcp/127.0.0.1/"$1") 2>/dev/null; }
wait_up() { for _ in $(seq 30); do up "$1" && return; sleep 1; done; echo "port $1 is not up" >&2; exit 1; }
put() { [ -e "$1" ] || cat > "$1"; }  # writes a file of aer's home only once

PKGS="openssh-server vsftpd mariadb-server php-cli php-mysql xdg-utils openssl"
if ! dpkg -s $PKGS >/dev/null 2>&1; then
    apt-get -o DPkg::Lock::Timeout=600 update -qq
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -qq $PKGS >/dev/null
fi

# The user and the files Aer browses, edits, previews and reads the log of
id aer >/dev/null 2>&1 || useradd -m -d /home/aer -s /bin/bash aer
echo 'aer:aerpass' | chpasswd
mkdir -p /home/aer/docs /home/aer/logs
put /home/aer/index.html <<'EOF'
<!DOCTYPE html>
<html>
<head><title>Contact</title><link rel="stylesheet" href="style.css"></head>
<body>
<h1>Contact us</h1>
<form name="contact" action="hello.php" method="post">
    <input type="text" name="name" placeholder="Name">
    <input type="email" name="email" placeholder="Email">
    <textarea name="message"></textarea>
    <input type="submit" value="Send">
</form>
</body>
</html>
EOF
put /home/aer/hello.php <<'EOF'
<?php
$name = isset($_GET['name']) ? $_GET['name'] : 'World';
echo 'Hello, ' . htmlspecialchars($name) . '!';
EOF
put /home/aer/style.css <<'EOF'
body { font-family: sans-serif; margin: 2em; }
h1 { color: #336; }
EOF
put /home/aer/notes.txt <<'EOF'
Things to do:
- update the contact form
- back up the database
EOF
put /home/aer/docs/readme.txt <<'EOF'
Documents of the site.
EOF
put /home/aer/logs/error.log <<'EOF'
[Mon Jun 03 09:12:01.123456 2024] [mpm_prefork:notice] [pid 1021] AH00163: Apache/2.4.57 (Debian) configured -- resuming normal operations
[Mon Jun 03 09:15:42.654321 2024] [php:error] [pid 1033] [client 127.0.0.1:50412] PHP Parse error:  syntax error, unexpected end of file in /home/aer/contact.php on line 12
[Mon Jun 03 09:16:03.000111 2024] [core:error] [pid 1034] [client 127.0.0.1:50420] AH00037: Symbolic link not allowed or link target not accessible: /home/aer/old
[Mon Jun 03 09:20:17.424242 2024] [php:warn] [pid 1035] [client 127.0.0.1:50431] PHP Warning:  Undefined variable $email in /home/aer/hello.php on line 3
EOF
chown -R aer:aer /home/aer

# OpenSSH: password login, SFTP and port forwarding (the defaults of sshd_config, said plainly)
cat > /etc/ssh/sshd_config.d/aer.conf <<'EOF'
ListenAddress 127.0.0.1
PasswordAuthentication yes
AllowTcpForwarding yes
EOF
up 22 || service ssh start >/dev/null
wait_up 22

# Self-signed certificate for FTPS, and a trust store holding it for the JVM
mkdir -p $ETC
[ -f $ETC/ftps.key ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
    -addext subjectAltName=IP:127.0.0.1 -keyout $ETC/ftps.key -out $ETC/ftps.crt 2>/dev/null
chmod 600 $ETC/ftps.key
rm -f $ETC/truststore.p12
keytool -importcert -noprompt -alias aer-ftps -file $ETC/ftps.crt -keystore $ETC/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
chmod 644 $ETC/truststore.p12

# vsftpd: local users, writable, chmod, passive ports, TLS optional (explicit AUTH TLS)
cat > /etc/vsftpd.conf <<EOF
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
anonymous_enable=NO
local_enable=YES
write_enable=YES
chmod_enable=YES
local_umask=022
pasv_enable=YES
pasv_min_port=40000
pasv_max_port=40100
ssl_enable=YES
rsa_cert_file=$ETC/ftps.crt
rsa_private_key_file=$ETC/ftps.key
allow_anon_ssl=NO
force_local_logins_ssl=NO
force_local_data_ssl=NO
require_ssl_reuse=NO
seccomp_sandbox=NO
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
EOF
up 21 || service vsftpd start >/dev/null
wait_up 21

# MariaDB in the sql_mode of the MySQL servers the code was written for
cat > /etc/mysql/mariadb.conf.d/60-aer.cnf <<'EOF'
[mysqld]
bind-address = 127.0.0.1
port = 3306
sql_mode = NO_ENGINE_SUBSTITUTION
EOF
up 3306 || service mariadb start >/dev/null
wait_up 3306
mysql -u root <<'EOF'
CREATE OR REPLACE USER 'aer'@'%' IDENTIFIED VIA mysql_native_password USING PASSWORD('aerpass');
CREATE OR REPLACE USER 'aer'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('aerpass');
CREATE OR REPLACE USER 'aer'@'127.0.0.1' IDENTIFIED VIA mysql_native_password USING PASSWORD('aerpass');
GRANT ALL PRIVILEGES ON *.* TO 'aer'@'%', 'aer'@'localhost', 'aer'@'127.0.0.1';
CREATE DATABASE IF NOT EXISTS aertest;
CREATE TABLE IF NOT EXISTS aertest.people (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(64), age INT);
INSERT IGNORE INTO aertest.people (id, name, age) VALUES (1, 'Alice', 34), (2, 'Bob', 27), (3, 'Carol', 41);
EOF

# PHP's built-in web server on aer's home, as aer, in the background
up 8000 || { setsid runuser -u aer -- php -S 127.0.0.1:8000 -t /home/aer </dev/null >/tmp/aer-php.log 2>&1 & }
wait_up 8000

# 127.0.0.1's host keys in each given home's known_hosts (old entries of 127.0.0.1 replaced)
KEYS=$(ssh-keyscan -p 22 127.0.0.1 2>/dev/null | sort)
for h in "$@"; do
    $AS_CALLER mkdir -p "$h/.ssh"
    $AS_CALLER touch "$h/.ssh/known_hosts"
    old=$(grep -v '^127\.0\.0\.1 ' "$h/.ssh/known_hosts" || true)
    printf '%s\n' ${old:+"$old"} "$KEYS" > "$h/.ssh/known_hosts"
done

cat <<EOF
Running on 127.0.0.1 (user aer, password aerpass, home /home/aer):
  SSH/SFTP  port 22     host keys added to: $*
  FTP/FTPS  port 21     explicit AUTH TLS, passive ports 40000-40100
            JVM trust: -Djavax.net.ssl.trustStore=$ETC/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
  MariaDB   port 3306   user aer / aerpass, database aertest (table people)
  PHP web   port 8000   http://127.0.0.1:8000 serves /home/aer
EOF
